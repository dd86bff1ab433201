/*
 * Ties a network id to a list of ProductConfig entries; the list is null until setProduct is
 * called and is stored and returned as the same reference.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

public class NetWorkCustomConfig implements Serializable{

    private int network_id;
    private List<ProductConfig> product;

    public int getNetwork_id() {
        return network_id;
    }

    public List<ProductConfig> getProduct() {
        return product;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setProduct(List<ProductConfig> product) {
        this.product = product;
    }
}
