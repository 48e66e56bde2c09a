/*
 * Plain field holder; toString yields, for example, pagename=Acolname=B, with no separator.
 */
package com.talvirex.kjava.system;

public class WebCol {
	public int m_nProperty;
	public String m_strPageName;
	public String m_strPageParam;
	public String m_strWCName;
	public String m_menuImg;
	public String toString(){
		return "pagename="+m_strPageName+"colname="+m_strWCName;
	}
}
