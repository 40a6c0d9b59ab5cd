/*
 * Gson type token for ArrayList<String>; subclassing keeps the generic type that saveListSelection
 * needs when writing JSON.
 */
package com.pa.weatherapps.settings;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class StringListTypeToken extends TypeToken<ArrayList<String>>{
    final DisplayPrefFragment fragment;
    StringListTypeToken(final DisplayPrefFragment fragment){
        this.fragment = fragment;
    }
}
