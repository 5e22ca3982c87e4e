/*
 * Data holder for a ranking list, one separate ranking entry and a rule text.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoRankInfo {

    public List<LudoRankItem> rank;

    public LudoRankItem item;

    public String rule;

}
