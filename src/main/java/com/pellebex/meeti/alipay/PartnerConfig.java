package com.pellebex.meeti.alipay;

/**
 * 重要说明:
 *
 * 这里只是为了方便您直接向商户商家要签名而准备的代码，商户可以根据自己的需求来实现。
 *
 * 防钓鱼提示：
 * 如果商户要通过这份代码来为自己的应用创建签名信息，那么建议放在服务器端来进行，切记不要让服务器端的签名代码和密钥跟apk同时放置在客户端，这样会增加密钥泄露的风险。
 */
public class PartnerConfig {

	public static final String PARTNER = "YOUR_PARTNER_ID"; // Your partner ID
															// in Alipay
															// Wireless
															// Payment
															// Division

	public static final String SELLER = "YOUR_PARTNER_ID"; // your account in Alipay
													// Wireless Payment
													// Division

	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	/**
	 * This is Alipay's RSA public key, Base64-encoded. It is for checking Alipay's signatures, not
	 * for signing.
	 */
	public static final String RSA_ALIPAY_PUBLIC ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCW0Ag8Iz1rmDYrQQ0Q+Ng/40uBpAZvk4vUj7kL3ICBwszNAPllmZWcgWJ55NwPGiI0ZAMa90DufHQXkCku0C8e9v3dowLMtvwPYVRpX5kC7dgKGW4WstnATgP9yzaNTDi+zZA9uuhhgD73YqQ6/5aDNxYddKXjcH0h5Nak/CusPQIDAQAB";

	/**
	 * This must match the bundled Alipay plugin APK's file name exactly.
	 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20121018133442msp.apk";
}
