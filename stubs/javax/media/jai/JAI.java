// Stand-in for Java Advanced Imaging (no registry serves its jar): only what this project calls.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

public class JAI
{
    /**
     * Unlike JAI, this does not check that opName is a registered operation.
     */
    public static RenderedOp create(String opName, ParameterBlock pb)
    {
        return new RenderedOp(opName, pb, null);
    }
}
