// Stand-in for Java Advanced Imaging (no registry serves its jar): only what this project calls.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Map;

/** A ParameterBlock whose parameters may also be set by name; the name gives the position. */
public class ParameterBlockJAI extends ParameterBlock
{
    private static final long serialVersionUID = 1L;

    private static final Map<String, List<String>> PARAMETER_NAMES = Map.of(
        "fileload", List.of("filename"),
        "rescale", List.of("constants", "offsets"),
        "format", List.of("dataType"),
        "histogram", List.of("roi", "xPeriod", "yPeriod", "numBins", "lowValue", "highValue"),
        "extrema", List.of("roi", "xPeriod", "yPeriod"));

    private final String opName;

    public ParameterBlockJAI(String opName)
    {
        if (!PARAMETER_NAMES.containsKey(opName))
            throw new IllegalArgumentException("Unknown operation: " + opName);
        this.opName = opName;
    }

    public ParameterBlockJAI setParameter(String name, Object value)
    {
        int index = PARAMETER_NAMES.get(opName).indexOf(name);
        if (index < 0)
            throw new IllegalArgumentException("Operation " + opName + " has no parameter " + name);
        set(value, index);
        return this;
    }
}
