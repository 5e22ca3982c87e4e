/*
 * Holds two lists, mounts and seat light waves, which load() replaces whole and each lookup scans
 * in order, returning the first entry with a matching id or null. Each list is fully built as a
 * copy before it is assigned, so a lookup running during load() sees either the old list or the
 * new one, never a half-filled list.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.LightWave;

import java.util.ArrayList;
import java.util.List;

/** The store's mounts and seat light waves, looked up by id; load() fills them from the store configuration. */
public final class HorseInfoProvider {

    private static volatile List<HorseInfo> horses = new ArrayList<>();
    private static volatile List<LightWave> lightWaves = new ArrayList<>();

    private HorseInfoProvider() {
    }

    public static void load(List<HorseInfo> horseList, List<LightWave> lightWaveList) {
        // A null argument empties that list instead of keeping the old one. Copying means later
        // changes to the caller's list don't reach the lookups.
        horses = horseList != null ? new ArrayList<>(horseList) : new ArrayList<>();
        lightWaves = lightWaveList != null ? new ArrayList<>(lightWaveList) : new ArrayList<>();
    }

    /**
     * Before load() runs, or for an id not in the list, this returns null.
     */
    public static HorseInfo getById(long horseId) {
        for (HorseInfo horse : horses) {
            if (horse.horseId == horseId) {
                return horse;
            }
        }
        return null;
    }

    public static HorseInfo findHorse(long horseId) {
        return getById(horseId);
    }

    public static HorseInfo getHorseInfo(long horseId) {
        return getById(horseId);
    }

    public static LightWave getLightWave(long goodsId) {
        for (LightWave wave : lightWaves) {
            if (wave.goodsId == goodsId) {
                return wave;
            }
        }
        return null;
    }
}
