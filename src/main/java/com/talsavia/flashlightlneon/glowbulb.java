/*
 * Shows the glow_bulb layout and cross-fades between a blue and a green bulb image. blueTapped and
 * greenTapped take a View, as click handlers do; each one animates its own bulb to full opacity
 * and the other to transparent over 1000 ms. Selecting green also tints it with colorAccent.
 * changeDrawableColor is a standalone helper that tints a wrapped drawable.
 */
package com.talsavia.flashlightlneon;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

public class glowbulb extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glow_bulb);
    }
    /**
     * DrawableCompat.wrap may return a different object, so callers must use the returned
     * drawable, because the tint is set on that one.
     */
    public static Drawable changeDrawableColor(Drawable icon, int newColor) {
        Drawable mutateicon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(mutateicon, newColor);
        return mutateicon;
    }
    public void blueTapped(View view){

      ImageView blueImage = findViewById(R.id.bluebulb);
        ImageView greenImage = findViewById(R.id.greenbulb);

       blueImage.animate().alpha(1f).setDuration(1000);
       greenImage.animate().alpha(0f).setDuration(1000);

    }
    public void greenTapped(View view){

        ImageView blueImage = findViewById(R.id.bluebulb);
        ImageView greenImage = findViewById(R.id.greenbulb);

        blueImage.animate().alpha(0f).setDuration(1000);
        greenImage.animate().alpha(1f).setDuration(1000);
        // The green bulb is retinted with colorAccent each time it is selected; the blue bulb is
        // never retinted.
        ColorStateList newColor = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent));
        ImageViewCompat.setImageTintList(greenImage, newColor);
    }
}
