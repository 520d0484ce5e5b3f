// Stand-in for the Alipay client's ResultChecker (bundled in the app's alipay package): checks the
// RSA signature inside a pay result, resultStatus={..};memo={..};result={<content>&sign_type="RSA"
// &sign="<Base64>"}, with Alipay's public key (PartnerConfig.RSA_ALIPAY_PUBLIC). A result that
// says paid (resultStatus 9000) fails unless it carries Alipay's valid signature.
package com.pellebex.meeti.alipay;

public class ResultChecker {
	/** The result carries no signature to check (a payment that did not go through). */
	private static final int RESULT_INVALID_PARAM = 0;
	private static final int RESULT_CHECK_SIGN_FAILED = 1;
	private static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		int statusAt = content.indexOf("resultStatus=");
		int memoAt = content.indexOf(";memo=");
		boolean paid = statusAt >= 0 && memoAt > statusAt && content.substring(statusAt, memoAt).contains("9000");
		int unsigned = paid ? RESULT_CHECK_SIGN_FAILED : RESULT_INVALID_PARAM;
		int start = content.indexOf("result={");
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + 8)
			return unsigned;
		String result = content.substring(start + "result={".length(), end);
		int signTypeAt = result.indexOf("&sign_type=");
		int signAt = result.indexOf("&sign=\"");
		if (signTypeAt < 0 || signAt < 0 || !result.endsWith("\""))
			return unsigned;
		String signedContent = result.substring(0, signTypeAt);
		String sign = result.substring(signAt + "&sign=\"".length(), result.length() - 1);
		return Rsa.verify(signedContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC) ? RESULT_CHECK_SIGN_SUCCEED
				: RESULT_CHECK_SIGN_FAILED;
	}
}
