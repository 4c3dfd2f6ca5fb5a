/*
 * A single callback that carries an int selector and named values in a map.
 */
package com.example.reader.myinterface;

import java.util.HashMap;

/*
 * HashMap提供key的传参方式
 * */
public interface OnRefreshReadUIListener {
    void onRefresh(int which, HashMap<String,Object>data);
}
