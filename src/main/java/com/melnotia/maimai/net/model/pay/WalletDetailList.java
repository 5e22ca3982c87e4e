/*
 * Wraps a list of WalletDetail entries under the single field walletDetailList.
 */
package com.melnotia.maimai.net.model.pay;

import java.util.List;

public class WalletDetailList {

    public List<WalletDetail> walletDetailList;

}
