/*
 * Reads images through Java Image I/O, preferring the PDS, VICAR and ISIS readers from the plugin
 * package. The static block registers those providers when the class loads. The constructor opens
 * the file and binds a reader to its stream. The getters then decode an image by index through
 * get_iioimage, which adds the file's directory to PDS read parameters. The reader and stream stay
 * open across calls, and each getter call decodes the image again.
 */
package jpl.mipl.util.image.stretch;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.stream.ImageInputStream;

import jpl.mipl.io.plugins.ISISImageReaderSpi;
import jpl.mipl.io.plugins.PDSImageReadParam;
import jpl.mipl.io.plugins.PDSImageReaderSpi;
import jpl.mipl.io.plugins.VicarImageReaderSpi;

public class VicarIO 
{
    /**
     * Registering at class load lets ImageIO.getImageReaders offer these readers before any
     * constructor runs.
     */
    static 
    {
        // register the plugin readers explicitly
        IIORegistry.getDefaultInstance().
            registerServiceProvider(new PDSImageReaderSpi());
        IIORegistry.getDefaultInstance().
            registerServiceProvider(new VicarImageReaderSpi());
        IIORegistry.getDefaultInstance().
            registerServiceProvider(new ISISImageReaderSpi());
    }
    
    private String path;
    private ImageReader reader;


    public VicarIO (String sid, String path)  throws VicarIOException
    {
        this.path = path;
        ImageInputStream iis = null;
        
        try 
        {
            //Create a File input stream
            iis = ImageIO.createImageInputStream(new File(this.path));
    
            //Get all available image readers for stream
            Iterator iter = ImageIO.getImageReaders(iis);
    
            // Takes the first reader whose class lies in the plugin package; if none does, the
            // last reader offered stays selected, and an empty iterator leaves it null.
            while (iter.hasNext()) 
            {
                this.reader = (ImageReader) iter.next();
                if (this.reader.getClass().getName().
                    startsWith("jpl.mipl.io.plugins."))
                    break;
            }
            
            // The message tells apart a file that exists but has no reader from a path that does
            // not exist.
            if (this.reader == null) 
            {
                File f = new File(this.path);
                if (f.exists()) 
                    throw new IOException("No reader found for " + this.path);
                else 
                    throw new IOException("File nonexistent: " + this.path);
            }
            
            this.reader.setInput(iis);
        } 
        catch (IOException ioe) 
        {
            // On failure the stream is closed and any chosen reader disposed and cleared before
            // the error is wrapped in VicarIOException.
            if (iis != null) 
            {
                try 
                {
                    iis.close();
                } 
                catch (IOException ioe1) 
                {
                } 
                finally 
                {
                    if (this.reader != null) 
                    {
                        this.reader.dispose();
                        this.reader = null;
                    }
                }
            }
            throw new VicarIOException(ioe);
        } 
        catch (Exception e) 
        {
            File f = new File(this.path);
            if (!f.exists()) 
                throw new VicarIOException("File non-existent: " + this.path);

            throw new VicarIOException(e);
        }
    }


    private IIOImage get_iioimage (int i) throws IOException
    {
        ImageReadParam param = this.reader.getDefaultReadParam();
        
        if (!(param instanceof PDSImageReadParam))
            return this.reader.readAll(i, param);

        PDSImageReadParam pdsImageReadParam = (PDSImageReadParam) param;
        // Example: for "/data/img.lbl" with "/" as separator the directory is "/data"; a bare
        // "img.lbl" gives ".".
        int idx = this.path.lastIndexOf(File.separator);
        pdsImageReadParam.setDirectoryPath(idx < 0 ? "." : this.path.substring(0, idx));

        return this.reader.readAll(i, pdsImageReadParam);
    }


    protected int[] get_size (int i) throws VicarIOException
    {
        IIOImage iioImage;
        try 
        {
            iioImage = get_iioimage(i);
        } 
        catch (IOException ioe) 
        {
            throw new VicarIOException(ioe);
        }
        RenderedImage ri = iioImage.getRenderedImage();

        // The whole image is decoded only to return its size as {width, height}.
        return new int[] { ri.getWidth(), ri.getHeight() };
    }


    public BufferedImage get_buffered_image (int i) throws VicarIOException
    {
        IIOImage iioImage;
        
        try 
        {
            iioImage = get_iioimage(i);
        } 
        catch (IOException ioe) 
        {
            throw new VicarIOException(ioe);
        }

        // The cast needs the reader to return a BufferedImage; any other RenderedImage raises
        // ClassCastException.
        return (BufferedImage)iioImage.getRenderedImage();
    }


    public static void main (String [] args) throws Exception
    {
        if (args.length != 1) 
        {
            System.err.println("Usage: VicarIO path");
            System.exit(1);
        }

        String sid = null;
        String path = args[0];
        VicarIO reader = new VicarIO(sid, path);
        reader.get_buffered_image(0);
    }

}
