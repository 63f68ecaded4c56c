/*
 * An immutable holder for the notification id, the Notification and the service type that the
 * queue services return from getForegroundInfo.
 */
package com.zenvevex.service;

import android.app.Notification;

import java.util.Objects;

public final class ForegroundInfo {
    private final int id;
    private final Notification notification;
    private final int serviceType;

    public ForegroundInfo(int id, Notification notification, int serviceType) {
        this.id = id;
        this.notification = notification;
        this.serviceType = serviceType;
    }

    public final int getId() {
        return this.id;
    }

    public final Notification getNotification() {
        return this.notification;
    }

    public final int getServiceType() {
        return this.serviceType;
    }

    /**
     * Two instances are equal only when all three fields match, and the notifications are compared
     * with Objects.equals.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForegroundInfo)) {
            return false;
        }
        ForegroundInfo foregroundInfo = (ForegroundInfo) obj;
        if (this.id != foregroundInfo.id) {
            return false;
        }
        if (!Objects.equals(this.notification, foregroundInfo.notification)) {
            return false;
        }
        return this.serviceType == foregroundInfo.serviceType;
    }

    public int hashCode() {
        // The hash mixes the fields with the multiplier 31. For id 2, notification hash h and type
        // 1, the result is (2*31+h)*31+1.
        return (((this.id * 31) + this.notification.hashCode()) * 31) + this.serviceType;
    }

    public String toString() {
        return "ForegroundInfo(id=" + this.id + ", notification=" + this.notification + ", serviceType=" + this.serviceType + ")";
    }
}
