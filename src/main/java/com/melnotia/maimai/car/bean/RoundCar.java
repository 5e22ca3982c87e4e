/*
 * One car's entry in a round; its helpers look up config and tracks from the shared CarDataHub
 * instance.
 */
package com.melnotia.maimai.car.bean;

import com.melnotia.maimai.car.CarDataHub;

import java.io.Serializable;
import java.util.List;

public class RoundCar implements Serializable {

    //车的ID
    public int car;
    //赔率系数
    public int odds;

    public List<Integer> resultList;

    public List<Integer> scoreInfo;

    //查询该车的配置
    public CarConfig carConfig() {
        // Reads the current configuration held by the hub.
        return CarDataHub.Companion.getInstance().getCarConfig(car);
    }

    //用户选择的值
    public int selectCoin = 0;

    /**
     * Yields null when there is no race info, no result or no track map yet.
     */
    public List<CarTrack> carTracks() {
        RaceInfo raceInfo = CarDataHub.Companion.getInstance().getRaceInfo();
        if (raceInfo == null) {
            return null;
        }
        if (raceInfo.result == null || raceInfo.result.stageTrackMap == null) {
            return null;
        }
        // Also null when the map has no entry for this car ID.
        return raceInfo.result.stageTrackMap.get(car);
    }
}
