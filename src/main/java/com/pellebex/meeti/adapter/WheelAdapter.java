package com.pellebex.meeti.adapter;

/**
 * 刷轮的数据适配器接口
 */
public interface WheelAdapter {
    
    /**
     * 获取适配的数据
     */
    public String getItem(int index);

    /**
     * 获取当前的长度
     */
    public int getItemsCount();
    
    /**
     * 获取最大长度
     */
    public int getMaximumLength();
}
