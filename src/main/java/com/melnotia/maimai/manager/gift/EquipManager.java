package com.melnotia.maimai.manager.gift;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.net.model.Equip;

/** The items with an effect, from the gift configuration (GiftCache). */
public final class EquipManager {
    private EquipManager() {
    }

    /** The item of that type and id, or null. */
    public static Equip getEquip(int type, long id) {
        for (Equip equip : AppGlobals.giftConfigProperty.get().equips) {
            if (equip.type == type && equip.id == id) {
                return equip;
            }
        }
        return null;
    }
}
