/*
 * Holds the selectable bet amounts and a list of BaijiaConfigResult entries.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

/**
 * 配置
 */
public class BaijiaConfig implements Serializable {
	public List<Integer> betGoldList;
	public List<BaijiaConfigResult> resultConfigList;
}
