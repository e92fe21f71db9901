// Stand-in for the PlayHaven SDK: an in-app purchase, offered by a content or tracked with its result.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
    public enum Result { Bought, Cancelled, Invalid }

    private String sku, title, orderId, payload, store;
    private int quantity;
    private Double price;
    private Result result;

    public Purchase() {
    }

    public String getSKU() { return sku; }
    public void setSKU(String sku) { this.sku = sku; }
    public String getTitle() { return title; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }
    public String getStore() { return store; }
    public void setStore(String store) { this.store = store; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sku);
        out.writeString(title);
        out.writeString(orderId);
        out.writeString(payload);
        out.writeString(store);
        out.writeInt(quantity);
        out.writeValue(price);
        out.writeValue(result == null ? null : result.name());
    }

    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        public Purchase createFromParcel(Parcel in) {
            Purchase p = new Purchase();
            p.sku = in.readString();
            p.title = in.readString();
            p.orderId = in.readString();
            p.payload = in.readString();
            p.store = in.readString();
            p.quantity = in.readInt();
            p.price = (Double) in.readValue(null);
            String result = (String) in.readValue(null);
            p.result = result == null ? null : Result.valueOf(result);
            return p;
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
