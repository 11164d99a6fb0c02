// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import javax.imageio.ImageReadParam;

/** Tells the PDS reader where a detached label's image file lies. */
public class PDSImageReadParam extends ImageReadParam
{
    private String directoryPath;

    public void setDirectoryPath(String directoryPath)
    {
        this.directoryPath = directoryPath;
    }

    public String getDirectoryPath()
    {
        return directoryPath;
    }
}
