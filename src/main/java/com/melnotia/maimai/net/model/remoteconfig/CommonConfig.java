package com.melnotia.maimai.net.model.remoteconfig;

public class CommonConfig {

    public boolean enableSnapchat;
    public int showExamine;

}
