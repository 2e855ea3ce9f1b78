/*
 * Supplies the cells of the module grid: one square cell per label, each a quarter of the screen
 * width wide. Each cell shows the winder image and its label, and a red cross where
 * moduleGoodBadArray holds 1. The activity sets currentIconIdx and calls notifyDataSetChanged,
 * which makes the cell at that position draw at half opacity.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class LinkToModuleActivityImageAdapter extends BaseAdapter
{

    private String[]
        items;

    private Context
        context;

    /**
     * Opacity used for every part of the selected cell.
     */
    private static final float
        C_Alpha =
        (float) 0.5;

    private static final float
        C_Alpha_1 =
        (float) 1;

    /**
     * -1 means no cell is selected; it can never equal a position, since positions start at 0.
     */
    public static final int
        C_currentIconIdx_Default =
        -1;

    private int
        currentIconIdx =
        C_currentIconIdx_Default;

    private int
        screenWidth;

    public
        LinkToModuleActivityImageAdapter(
            Context
                context,
            int
                screenWidth,
            String[]
                items
        )
    {

        this.context =
            context;

        this.items =
            items;

        this.screenWidth =
            screenWidth;

    }

    public
        void
    setCurrentIconIdx(
        int
            currentIconIdx
    )
    {

        this.currentIconIdx =
            currentIconIdx;

    }

    public
        int
    getCurrentIconIdx()
    {

        return
            currentIconIdx
        ;

    }

    private
    byte[][]
        winderStatusArray;

    public
        void
    setWinderStatusArray(
        byte[][]
            winderStatusArray
    )
    {

        this.winderStatusArray =
            winderStatusArray
        ;

    }

    /**
     * Inflates a new cell on every call instead of reusing convertView, so each cell starts from
     * the layout's default opacity and visibility. Position 9 maps to row 2 and column 1 at four
     * cells per row. A 1080 px wide screen gives 270 × 270 px cells.
     */
    public View getView(
        int
            position,
        View
            convertView,
        ViewGroup
            parent
    )
    {

        LayoutInflater
            layoutInflater =
            (LayoutInflater)
                this.context
                    .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    )
        ;

        int
            rowIdx =
            position / 4;

        int
            colIdx =
            position % 4;

        int
            screenWidth =
            Utils.getScreenWidth()
        ;

        convertView =
            layoutInflater
                .inflate(
                    R.layout.link_to_module_activity_winder_icon,
                    null
                )
            ;

        convertView.setLayoutParams(
            new AbsListView.LayoutParams
                (
                    screenWidth / 4,
                    screenWidth / 4
                )
        );

        ImageView
            imageView =
            (ImageView)convertView
                .findViewById(
                    R.id.link_to_module_activity_winder_icon_grid_image
                )
            ;

        TextView
            textView =
            ( (TextView)convertView
                .findViewById( R.id.link_to_module_activity_winder_icon_text_view )
            );

        // position is below items.length because getCount returns that length.
        textView
            .setText(
                items[position]
            );

        // Adjust textSize
        {
            textView
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    context.getResources().getDimension( R.dimen.linkToModule_dialog_textSize )
                );
        }

        ImageView
            redCrossImageView =
            ( (ImageView)convertView
                .findViewById( R.id.link_to_module_activity_red_cross_image )
            );

        ImageView
            blackImageView =
            ( (ImageView)convertView
                    .findViewById( R.id.link_to_module_activity_winder_icon_black_image )
        );

        redCrossImageView
            .setVisibility(
                View.INVISIBLE
            )
        ;

        // Make it dimmed if it is already selected
        {

            if( currentIconIdx != C_currentIconIdx_Default )
            {

                if( currentIconIdx == position )
                {
                    imageView
                        .setAlpha(
                            C_Alpha
                        );

                    textView
                        .setAlpha(
                            C_Alpha
                        );

                    blackImageView
                        .setAlpha(
                            C_Alpha
                        );

                }

            }

            {
                // moduleGoodBadArray must have a row for every position; 32 labels, for example,
                // need 8 rows of 4.
                if (
                    WinderSettingContent.moduleGoodBadArray[ rowIdx ][ colIdx ] == (byte) 1
                    )
                {
                    redCrossImageView
                        .setVisibility(
                            View.VISIBLE
                        );
                }
            }


        }

        {

            // fit() scales the image to the ImageView's measured size, so Picasso loads it after
            // layout.
            Picasso
                .get()
                .load(
                    R.drawable.winder_image
                )
                .fit()
                .into(
                    imageView
                )
            ;

        }

        return convertView;

    }

    @Override
    public
        int
    getCount()
    {

        // The label array alone sets the number of cells, which is 12, 24 or 32 depending on the
        // array the activity chose.
        return
            items.length
        ;

    }

    @Override
    public
        Object
    getItem(
        int position
    )
    {

        return null;

    }

    @Override
    public
        long
    getItemId(
        int position
    )
    {

        // The position doubles as the id, since the cells have no separate key.
        return position;

    }

}
