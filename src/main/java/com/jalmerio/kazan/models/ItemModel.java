/*
 * Plain holder pairing an sku_id string with an item name and an integer amount, set once in the
 * constructor and exposed through getters only.
 */
package com.jalmerio.kazan.models;

public class ItemModel {
    String sku_id;
    String item_name;
    int amount;

    public ItemModel(String sku_id, String item_name, int amount) {
        this.sku_id = sku_id;
        this.item_name = item_name;
        this.amount = amount;

    }

    public int getAmount() {
        return amount;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getSku_id() {
        return sku_id;
    }

}
