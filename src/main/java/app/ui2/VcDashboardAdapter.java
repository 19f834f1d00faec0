/*
 * Shows one dashboard row per VcDashboardItem: its label, an optional code line, this-week and
 * last-week values, and a progress ring image. onBindViewHolder fills the text from the item and
 * passes the item's scale, rounded to a whole percent, to drawProgressRing. That method paints a
 * new 300 by 300 bitmap on every bind and sets it on the row's ImageView. The ring, the arrow icon
 * and the percentage text all use one Paint whose settings change between steps, so the order of
 * the steps matters.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.VcDashboardItem;
import app.sales.SessionLoader;
import app.view.ViewInflater;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class VcDashboardAdapter extends RecyclerView.Adapter<VcDashboardAdapter.DashboardViewHolder> {
    public final ArrayList<VcDashboardItem> items;
    public final Context context;

    public VcDashboardAdapter(Context context, ArrayList<VcDashboardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.vc_dashboard_row, parent, false);
        return new DashboardViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(DashboardViewHolder holder, int position) {
        try {
            holder.nameText.setText(items.get(position).label);
            // An empty code hides the second line with GONE, and a non-empty code makes it visible
            // again, which matters when a recycled row had hidden it.
            if (items.get(position).code.isEmpty())
                holder.descText.setVisibility(View.GONE);
            else {
                holder.descText.setText(items.get(position).code);
                holder.descText.setVisibility(View.VISIBLE);
            }
            // This week shows offsetY and last week shows offsetX, both formatted with
            // SessionLoader.amountDecimals.
            holder.thisWeekText.setText(CommonUtils.formatNumber(items.get(position).offsetY, SessionLoader.amountDecimals));
            holder.lastWeekText.setText(CommonUtils.formatNumber(items.get(position).offsetX, SessionLoader.amountDecimals));
            // Math.round turns a scale of 74.5 into 75 before drawing.
            drawProgressRing(holder.progressImage, Math.round(items.get(position).scale));
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder::VCDashBoardAdapter", ex, "VCDashBoardActivity", true);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    // Draws image dynamically
    public final void drawProgressRing(ImageView imageView, int percent) {
        // The coordinates below assume this size: the center is at 150,150, and both the grey
        // circle and the arc bounds have radius 130, so the ring fits with room for its 15-pixel
        // stroke.
        int patchedWidth = 300;
        int patchedHeight = 300;

        Paint paint = new Paint();
        Bitmap bitmap = Bitmap.createBitmap(patchedWidth,
                patchedHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap); //canvas

        //Drawing the outer circle with background color(bg_light_gray)
        paint.setColor(context.getResources().getColor(R.color.bg_light_grey2));
        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(150, 150, 130, paint);

        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStrokeWidth(15);
        paint.setStyle(Paint.Style.FILL);
        RectF rectf = new RectF();

        // Angle 270 is the top of the circle, because canvas angles start at the right and grow
        // clockwise; the ring fills clockwise from there.
        int initialStartingAngle = 270;
        int initalDegree = 5;

        //Drawing a short white arc just before the starting angle
        paint.setStyle(Paint.Style.STROKE);
        rectf.set(20, 20, 280, 280);    //Rectangle area
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(rectf, initialStartingAngle - initalDegree, initalDegree, false, paint);

        //Drawing the inner with color code from percent and check the the coordinate in rectf
        int degree = (percent * 360) / 100; //Degree to be drawed as color

        //Drawing the outer part of Arc
        canvas.drawArc(rectf, initialStartingAngle, degree + initalDegree, false, paint);

        //Drawing the Inner part of Arc
        paint.setColor(context.getResources().getColor(R.color.ng_clrGraphCircle));
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Integer math gives degree: 75 percent gives 270, and 33 gives 118 after truncation.
        // Values of 100 or more give 360 or more, which draws a full ring. The white arc drawn
        // just before this one spans 5 degrees more, leaving a white edge past the end of the
        // colored arc as well as the sliver before the top.
        canvas.drawArc(rectf, initialStartingAngle, degree, false, paint);

        //Set the up or down icon before percentage value
        //below 100 percent the arrow will be down
        int drawable = percent >= 100 ? R.drawable.ic_green_up : R.drawable.ic_red_down;
        int dX = 125;
        // The arrow is placed with the text size the Paint had before it is set to 43 below, so dY
        // depends on the Paint's starting size.
        float dY = paint.getTextSize() / 3 + 75;  // text alignment with percentage
        Bitmap upDownIcon = BitmapFactory.decodeResource(context.getResources(), drawable);
        canvas.drawBitmap(upDownIcon, dX, dY, paint);

        // value percentage drawing after icon
        String value = percent + "";
        Rect bounds = new Rect();

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(context.getResources().getColor(R.color.NG_Default));
        paint.setTextSize(43);
        // Alignment is CENTER, so the number is centered on x 150; its baseline is 43 / 3 + 200,
        // about 214.3.
        canvas.drawText(value, 150, paint.getTextSize() / 3 + 200, paint);
        // Measured at size 43, the size the number was drawn with; the width places the percent
        // sign.
        paint.getTextBounds(value, 0, value.length(), bounds);

        //Setting the starting point of text(%) according to the text size
        dX = 0;
        // Shorter numbers start the sign further right so it sits beside the centered number: for
        // "75" with measured width w, dX is 145 + w. A value of five or more characters leaves dX
        // at 0.
        if (value.length() == 4)
            dX = 130 + bounds.width();
        else if (value.length() == 3)
            dX = 135 + bounds.width();
        else if (value.length() == 2)
            dX = 145 + bounds.width();
        else if (value.length() == 1)
            dX = 160 + bounds.width();
        paint.setStrokeWidth(2);
        paint.setTextSize(28);
        paint.setColor(context.getResources().getColor(R.color.NG_Dim));
        // Drawn at size 28 with the alignment still CENTER, so " %" is centered on dX; its
        // baseline is 28 / 3 + 200, about 209.3, slightly above the number's.
        canvas.drawText(" %", dX, paint.getTextSize() / 3 + 200, paint);

        //Setting the bitmap to image view
        imageView.setImageBitmap(bitmap);
    }

    public final class DashboardViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView descText;
        public final TextView thisWeekText;
        public final TextView lastWeekText;
        public final ImageView progressImage;

        public DashboardViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvTargetName);
            descText = itemView.findViewById(R.id.tvTargetNameDesc);
            thisWeekText = itemView.findViewById(R.id.tvThisWeekVal);
            lastWeekText = itemView.findViewById(R.id.tvLastWeekVal);
            progressImage = itemView.findViewById(R.id.ivProgressBar);
        }
    }
}
