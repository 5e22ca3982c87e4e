/*
 * Config payload listing the long amounts and the integer quantities offered for a pack.
 */
package com.melnotia.maimai.redpackage.bean;

import java.io.Serializable;
import java.util.List;

public class LuckyGoldConfig implements Serializable {

    public List<Long> amountList;

    public List<Integer> quantityList;

}
