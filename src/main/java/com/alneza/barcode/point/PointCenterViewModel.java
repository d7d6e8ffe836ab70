/*
 * Holds point-center state as LiveData: balance, exchange items, ad configs, history entries, a
 * loading flag and an error message, plus a PointRepository built from the Application. The list
 * holders start as empty lists and the loading flag as false; balance and error start unset.
 */
package com.alneza.barcode.point;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alneza.barcode.point.model.AdConfig;
import com.alneza.barcode.point.model.ExchangeItem;
import com.alneza.barcode.point.model.PointBalance;

import java.util.Collections;
import java.util.List;

import repository.PointRepository;

public class PointCenterViewModel extends AndroidViewModel {

    // 把仓库作为成员变量，统一持有
    private final PointRepository pointApi;

    // 数据容器
    private final MutableLiveData<PointBalance> balanceData = new MutableLiveData<>();
    private final MutableLiveData<List<ExchangeItem>> exchangeItemsData = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<List<AdConfig>> adConfigsData = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<List<Object>> historyData = new MutableLiveData<>(Collections.emptyList());

    // 状态标记
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>(false);
    private final MutableLiveData<String> errorData = new MutableLiveData<>();

    /**
     * Takes the Application rather than an Activity, so the repository's context is not tied to a
     * single screen.
     */
    public PointCenterViewModel(@NonNull Application application) {
        super(application);
        // 初始化仓库
        this.pointApi = new PointRepository(application);
    }
}
