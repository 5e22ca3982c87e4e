/*
 * Groups a list of FaqItem entries under one category name, both as public fields.
 */
package com.melnotia.maimai.net.model.faq;

import java.util.List;

public class FaqCategory {
    public String name;
    public List<FaqItem> items;
}
