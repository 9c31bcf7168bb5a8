/*
 * Gson mapping for the subscription details in a login response; its primitive fields stay false
 * or 0 when their keys are absent.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

public class SubscriptionInfoDTO {

    @SerializedName("assessment_center_access")
    public boolean assessmentCenterAccess;

    @SerializedName("is_subscribed")
    public boolean isSubscribed;

    @SerializedName("product_id")
    public String productId;

    /**
     * Stored as a raw long; this code sets no unit for it.
     */
    @SerializedName("subscription_timestamp")
    public long subscriptionDate;

    @SerializedName("subscription_type")
    public String subscriptionType;

}
