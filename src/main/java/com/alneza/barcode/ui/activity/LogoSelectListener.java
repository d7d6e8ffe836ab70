/*
 * Bridges LastUsedLogoAdapter's logo-removal callback to QRCodeEditActivity: the constructor
 * captures the activity, a LogoHistory, the adapter, a name array and the preview image, card and
 * list views, and onRemove hands them, with the removed entry's URI string and position, to the
 * static QRCodeEditActivity.onLastUsedLogoRemoved.
 */
package com.alneza.barcode.ui.activity;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.ui.adapter.LastUsedLogoAdapter;

import app.barcode.util.LogoHistory;

/**
 * LastUsedLogoAdapter.OnLogoRemoveListener 的实现
 * 将回调转发给 QRCodeEditActivity 处理
 */
public final class LogoSelectListener implements LastUsedLogoAdapter.OnLogoRemoveListener {

    public final QRCodeEditActivity activity;
    public final LogoHistory logoSource;
    public final LastUsedLogoAdapter logoAdapter;
    public final String[] logoNames;
    public final ImageView logoPreview;
    public final MaterialCardView logoCard;
    public final RecyclerView logoList;

    public LogoSelectListener(QRCodeEditActivity activity, LogoHistory logoSource, LastUsedLogoAdapter logoAdapter,
            String[] logoNames, ImageView logoPreview, MaterialCardView logoCard, RecyclerView logoList) {
        this.activity = activity;
        this.logoSource = logoSource;
        this.logoAdapter = logoAdapter;
        this.logoNames = logoNames;
        this.logoPreview = logoPreview;
        this.logoCard = logoCard;
        this.logoList = logoList;
    }

    @Override
    public final void onRemove(String uriString, int position) {
        // Because the handler is static, the activity is passed explicitly as its first argument;
        // uriString and position are forwarded unchanged as the last two.
        QRCodeEditActivity.onLastUsedLogoRemoved(activity, logoSource, logoAdapter, logoNames, logoPreview, logoCard, logoList, uriString, position);
    }
}
