/*
 * Java binding for the RenderScript script "adjust_image", loaded from its 32- and 64-bit bitcode.
 * It exposes seven float globals and one kernel. Each setter pushes its value to the script with
 * setVar and then caches it in a field; the getters return that cached copy and never read the
 * script. forEach_adjust checks that both allocations hold U8_4 elements and have the same shape
 * before it launches the kernel. The FieldID and KernelID getters return handles for binding these
 * globals and the kernel elsewhere.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_adjust_image extends ScriptC {
    private static final String RESOURCE_NAME = "adjust_image";
    /**
     * setVar and createFieldID find globals by these indexes, so each index has to match the
     * position of the global in the compiled script.
     */
    private static final int EXPORT_VAR_IDX_EXPOSURE = 0;
    private float exposure = 0f;
    private static final int EXPORT_VAR_IDX_BRIGHTNESS = 1;
    private float brightness;
    private static final int EXPORT_VAR_IDX_CONTRAST = 2;
    private float contrast;
    private static final int EXPORT_VAR_IDX_SATURATION = 3;
    private float saturation;
    private static final int EXPORT_VAR_IDX_TEMPERATURE = 4;
    private float temperature;
    private static final int EXPORT_VAR_IDX_HIGHLIGHTS = 5;
    private float highlights;
    private static final int EXPORT_VAR_IDX_SHADOWS = 6;
    private float shadows;
    private Element elementU8_4;
    private Element elementF32;
    private FieldPacker fieldPackerF32;

    private static final int EXPORT_FOR_EACH_IDX_ADJUST = 1;

    public ScriptC_adjust_image(RenderScript rs) {
        super(rs, RESOURCE_NAME, adjust_imageBitCode.getBitCode32(), adjust_imageBitCode.getBitCode64());
        elementF32 = Element.F32(rs);
        // Only the Java caches are set here and no setVar is sent. Until a setter runs, the
        // getters report these values: contrast and saturation 1, the rest 0.
        brightness = 0.f;
        contrast = 1.f;
        saturation = 1.f;
        temperature = 0.f;
        highlights = 0f;
        shadows = 0f;
        elementU8_4 = Element.U8_4(rs);
    }

    /**
     * synchronized keeps the setVar call and the cache update together when setters run
     * concurrently. The getters are not synchronized.
     */
    public synchronized void set_exposure(float v) {
        setVar(EXPORT_VAR_IDX_EXPOSURE, v);
        exposure = v;
    }

    public float get_exposure() {
        return exposure;
    }

    /**
     * Returns a handle to the exposure global; the handle getters for the other globals work the
     * same way.
     */
    public FieldID getFieldID_exposure() {
        return createFieldID(EXPORT_VAR_IDX_EXPOSURE, null);
    }

    public synchronized void set_brightness(float v) {
        setVar(EXPORT_VAR_IDX_BRIGHTNESS, v);
        brightness = v;
    }

    public float get_brightness() {
        return brightness;
    }

    public FieldID getFieldID_brightness() {
        return createFieldID(EXPORT_VAR_IDX_BRIGHTNESS, null);
    }

    public synchronized void set_contrast(float v) {
        setVar(EXPORT_VAR_IDX_CONTRAST, v);
        contrast = v;
    }

    public float get_contrast() {
        return contrast;
    }

    public FieldID getFieldID_contrast() {
        return createFieldID(EXPORT_VAR_IDX_CONTRAST, null);
    }

    public synchronized void set_saturation(float v) {
        setVar(EXPORT_VAR_IDX_SATURATION, v);
        saturation = v;
    }

    public float get_saturation() {
        return saturation;
    }

    public FieldID getFieldID_saturation() {
        return createFieldID(EXPORT_VAR_IDX_SATURATION, null);
    }

    public synchronized void set_temperature(float v) {
        setVar(EXPORT_VAR_IDX_TEMPERATURE, v);
        temperature = v;
    }

    public float get_temperature() {
        return temperature;
    }

    public FieldID getFieldID_temperature() {
        return createFieldID(EXPORT_VAR_IDX_TEMPERATURE, null);
    }

    public synchronized void set_highlights(float v) {
        setVar(EXPORT_VAR_IDX_HIGHLIGHTS, v);
        highlights = v;
    }

    public float get_highlights() {
        return highlights;
    }

    public FieldID getFieldID_highlights() {
        return createFieldID(EXPORT_VAR_IDX_HIGHLIGHTS, null);
    }

    public synchronized void set_shadows(float v) {
        setVar(EXPORT_VAR_IDX_SHADOWS, v);
        shadows = v;
    }

    public float get_shadows() {
        return shadows;
    }

    public FieldID getFieldID_shadows() {
        return createFieldID(EXPORT_VAR_IDX_SHADOWS, null);
    }

    public KernelID getKernelID_adjust() {
        // Returns a handle to the adjust kernel at export slot 1.
        return createKernelID(EXPORT_FOR_EACH_IDX_ADJUST, 59,  null, null);
    }

    public void forEach_adjust(Allocation ain, Allocation aout) {
        // Null launch options make the kernel cover the whole allocation.
        forEach_adjust(ain, aout, null);
    }

    public void forEach_adjust(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        // Both allocations must have the same count, X, Y, Z, faces and mipmaps. For example, a
        // 1080x720 input needs a 1080x720 output; otherwise RSRuntimeException is thrown before
        // the kernel runs.
        if ((tIn.getCount() != tOut.getCount()) ||
            (tIn.getX() != tOut.getX()) ||
            (tIn.getY() != tOut.getY()) ||
            (tIn.getZ() != tOut.getZ()) ||
            (tIn.hasFaces() != tOut.hasFaces()) ||
            (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The null argument passes no extra user data to the kernel.
        forEach(EXPORT_FOR_EACH_IDX_ADJUST, ain, aout, null, sc);
    }

}
