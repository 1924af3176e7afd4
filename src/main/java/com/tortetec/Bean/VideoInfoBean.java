/*
 * Holds one movie size from the camera's list as five text properties with getters and setters,
 * and toString prints all five.
 */
package com.tortetec.Bean;

/**
 * One movie size of the camera's 3030 list.
 */
public class VideoInfoBean {
    /**
     * Every value stays a string, so callers convert Index, Size or FrameRate themselves when they
     * need numbers.
     */
    private String Name;
    private String Index;
    private String Size;
    private String FrameRate;
    private String Type;

    public String getName() { return Name; }
    public void setName(String name) { Name = name; }
    public String getIndex() { return Index; }
    public void setIndex(String index) { Index = index; }
    public String getSize() { return Size; }
    public void setSize(String size) { Size = size; }
    public String getFrameRate() { return FrameRate; }
    public void setFrameRate(String frameRate) { FrameRate = frameRate; }
    public String getType() { return Type; }
    public void setType(String type) { Type = type; }

    @Override
    public String toString() {
        return "VideoInfoBean{Name=" + Name + ", Index=" + Index + ", Size=" + Size + ", FrameRate=" + FrameRate + ", Type=" + Type + "}";
    }
}
