/*
 * Holds a mutable float x/y pair and can fill it with a view's centre offset.
 */
package home.de.multiremote.Helper;

import android.view.View;

public class MyPoint {
    public float x;
    public float y;

    public MyPoint(){

    }
    public MyPoint(float x,float y){
        this.x=x;
        this.y=y;
    }

    /**
     * Overwrites and returns this point: half of view's width and height, with x also offset by
     * circleBigR.getX()-60 when the ids match.
     */
    public MyPoint calculateMiddlePoint(View view, View circleBigR) {
        float x=0,y=0;
        if (view.getId() == circleBigR.getId()){
            x=circleBigR.getX()-60;
        }

        x += view.getWidth() / 2;
        y += view.getHeight() / 2;
        this.x=x;
        this.y=y;
        return this;
    }
}
