/*
 * Holds the public key, kept as a constant string, that purchase signatures are checked against.
 * getPublicKey returns it unchanged to each CipherUtil.doCheck call in HWBillingManager.
 */
package com.syredor.juhua.juhua_billing.juhua;

public class Key {
    private static final String publicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAk/6I9u9kT79ku+Y+NTIK/8WRRNYbP/sjC/jnz/GjV2hUMBHciFzGvxUTSVrkJgzCpcbbo89cLQO02/L+CtAMZ2aP5wjHxky2q//8mM8zAyJU6R0hw2X31X+vYDGYoNUFieBYIh3oOpIw5dyUvPIVFIXZD/18K9DLVGGgZ3yJtV0ycI5vB7OWVNCgHSy74QhqxGUAe5YLyarsYH9JVyhJsSmCm0EmPxsS0B6TqzOz8iC6yubdTdovTfiujSqEbYPubgyaoO1NmZmSxvUg2hcVsCxRtuN7o4S3xT6lqgsLRgSSQAupc8cxoyqjtP+kwmDOXMOgZPUz79p5segC2VejIMNhmJfxtMSeZjCmuX85CXh8h7xB0ePshGEVjmIgIJZlwxfD5dpKYv9ETyHsQ/Aj52ByKqUXEAjslp2wBA1tRDAYJ9zaStHJvcSlFDCLCahu4xeME/y98pCYTL6aZ+kgyd53N6fxe7U+nskV2Rl3BIRdc4lnzGtrudZLxG/b3Ly9AgMBAAE=";

    /**
     * 用于校验支付数据签名的公钥
     */
    public static String getPublicKey() {
        return publicKey;
    }

}
