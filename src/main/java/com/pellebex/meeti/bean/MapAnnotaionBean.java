package com.pellebex.meeti.bean;

/**
 * A user shown as a marker on the map (map.php): the user's fields as UserInfoBean holds them.
 */
public class MapAnnotaionBean extends UserInfoBean {
}
