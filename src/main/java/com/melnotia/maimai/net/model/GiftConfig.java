package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** The gift configuration kept in AppGlobals.giftConfigProperty. */
public class GiftConfig implements Serializable {
}
