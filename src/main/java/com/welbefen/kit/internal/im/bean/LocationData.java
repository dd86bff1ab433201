package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * A shared location passed to the location screen: coordinates, name, address, the map image as
 * base64 and the id of the message it came from.
 */
public class LocationData implements Serializable {

    public double  latitude;
    public double  longitude;
    public String  name;
    public String  address;
    public String  base64Img;
    public int     msgId;
    public boolean hasExtraOperate;

}
