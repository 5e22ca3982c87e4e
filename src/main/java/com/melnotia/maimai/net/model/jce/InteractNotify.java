/*
 * A list of icon codes as boxed integers; it can be null.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class InteractNotify implements Serializable {
    public List<Integer> iconList;
}
