/*
 * Shows one of two images in an ImageView according to a liked flag: setLiked picks the bytes for
 * the state, decodes them into a bitmap and displays it.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Only a Context constructor exists, so the view can be built in code but not inflated from XML;
 * the annotation silences lint's warning about that.
 */
@SuppressLint("ViewConstructor")
public class Like  extends ImageView
{

    public Like(Context context)
    {
        super(context);

    }

    public void setLiked(boolean liked)
    {

        byte[] image;

        if (liked)
        {
            image = com.peldelix.sdk.Resources.getBytes("liked");
        }
        else
        {
            image = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMjUvMTMfeyRXAAACAElEQVRYhc2YQUsWQRzGf/tGhUUUCfYFFLt1kMCbEAPVYbzEgCehgx36BlJotz5Ahw4hEkSCoxhNeHGgEBQvHjx4LIrEegkP4tHXtsO7S0vtLu5/d1/3Of3nmd1nfwwzs7MbhGGIVNb5PuADMAZ8AaaNVsviQKBV5uYI5A5wDhgClqzzj84S6DjFe2GdvykNLAv0OcW7ADyRBpYF+gYcpfjGOn9ZElgKyGgVArspXReB2z0HipQGBDAsCasC6GeGf10SVgXQtQw/kIRVATSS4R9IwkoBWecHgdGM7h1JZtkReprT90MSKAayzo8CkzmXnJfkioCs81eAN+RP3Bnr/EDR7KDo2946HwBvgYmiD8tQB9gEZo1WnyRAz4DZimCS+g3cLwRknZ8EXtcAE2vr1EDW+XFghWr2riydBIvv1zTwCrgRmW1gymjlEjB3AYdw5RRRC5hPwBDV8wmYW3RHpnYY4LAF9Kd09Fvnr0b1DNDXAxiAr3nzId5j7vWCJNLuaSbopdox/mq7zhUj0UaTgI5o2Ah9NFp1mgS0CvXuukUUAu+gOUAbRqs2NAdoJS6aABQCi3GjCUDrRqu9uNEEoLlkIw8oPih9r4+FHWAhabRI/6A7MFodRvXzmmD2gQdGq86/QA/pHspitSMPAKPVS+Ax1Y3UL7oHwhGj1X//l/4A8FSAFPEs6zUAAAAASUVORK5CYII=",0);
        }

        // Both branches end here. If the bytes cannot be decoded, BitmapFactory returns null and
        // the view is left with no image.
        setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}
