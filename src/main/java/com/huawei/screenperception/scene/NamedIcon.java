/*
 * Read-only pairing of a name with an IntegrateData value, both fixed at construction.
 */
package com.huawei.screenperception.scene;

public class NamedIcon
{
    private String name;
    private IntegrateData icon;

    public NamedIcon(String name, IntegrateData icon)
    {
        this.name = name;
        this.icon = icon;
    }

    public String getName()
    {
        return name;
    }

    public IntegrateData getIcon()
    {
        return icon;
    }
}
