package com.dc;

public class GetOtpCode {
	public static void main(String[] args) {
		String seedString = null;  //The seed string
		int movingFactor = 8;    //movingFactor
		int codeDigits = 6;     //code digits
		// 动态口令生成结果
		DCAlgorithm dca = new DCAlgorithm();
		String hotp;

		try{
			// Takes one to three arguments and otherwise keeps the defaults of factor 8 and 6
			// digits. With any other count the usage is printed, and nothing is generated.
			switch( args.length ) {
				case 1:seedString = args[0];break;
				case 2:seedString = args[0]; movingFactor = Integer.parseInt(args[1]); break;
				case 3:seedString = args[0]; movingFactor = Integer.parseInt(args[1]); codeDigits = Integer.parseInt(args[2]); break;
				default:
				System.out.println("Command parameter Error!");	
				for (int i=0; i < args.length; i++)
					System.out.println("argv[ "+i+" ] is : "+args[i]);
					System.out.println("Usage:");
					System.out.println("    GetOtpCode  seedstring  movingfactor OtpLength ");	
					return;
			} 
			System.out.println("The Seed is : " + seedString);
			hotp = dca.generateOTP(seedString, movingFactor,codeDigits);
			System.out.println("The OTP Code is : " + hotp);			

		} catch(Exception error) {
			System.out.println(error.getMessage());
		}

	}

}
