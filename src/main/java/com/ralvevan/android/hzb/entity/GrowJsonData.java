/*
 * Holds one record that pairs a minimum message id with a grow data string. The object can be
 * built empty or from both values at once.
 */
package com.ralvevan.android.hzb.entity;

import com.c.a.c.a.b;
import com.c.a.c.a.e;
import com.c.a.c.a.f;
import com.c.a.c.a.h;

@h(name = "GrowJsonData")
public class GrowJsonData {
    @b(column = "minMessageId")
    @e
    @f
    public long minMessageId;

    @b(column = "growData")
    public String growData;

    public GrowJsonData(){
    };

    public GrowJsonData(long minMessageId,String growData){
        this.minMessageId = minMessageId;
        this.growData = growData;
    }
}
