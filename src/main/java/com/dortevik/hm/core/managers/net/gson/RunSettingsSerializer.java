package com.dortevik.hm.core.managers.net.gson;

import com.google.gson.j_2;
import com.google.gson.p_2;
import com.google.gson.q_2;
import com.dortevik.hm.core.models.Mode;

import java.lang.reflect.Type;

public class RunSettingsSerializer implements q_2<Mode.RunSettings> {


    /**
     * Returns null for every value.
     */
    @Override
    public j_2 a(Mode.RunSettings src, Type typeOfSrc, p_2 context) {
        return null;
    }
}
