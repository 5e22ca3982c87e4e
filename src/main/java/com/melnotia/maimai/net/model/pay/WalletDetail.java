/*
 * One wallet entry: an oper code, a long value, a createTime and a subject.
 */
package com.melnotia.maimai.net.model.pay;

public class WalletDetail {

    public int oper; // 1:增加，2:减少
    public long value;
    public long createTime;
    public String subject;
}
