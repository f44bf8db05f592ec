package com.torvivex.Sliding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one TextView per page, titled by the adapter's getPageTitle. Tapping
 * a tab selects its page, and the selected tab gets the colorizer's colour on its text and a bar
 * under it, following the pager when it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private LinearLayout faixaAbas;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private boolean distribuirIgualmente = false;
    private int abaSelecionada = 0;
    private ColorStateList corTextoPadrao;
    private Paint pinturaIndicador = new Paint();
    private int alturaIndicador;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tabs fill the whole width when they are distributed evenly.
        setFillViewport(true);
        alturaIndicador = (int) (3 * getResources().getDisplayMetrics().density);

        faixaAbas = new LinearLayout(context);
        addView(faixaAbas, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distribuirIgualmente) {
        this.distribuirIgualmente = distribuirIgualmente;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        marcaAba(abaSelecionada);
    }

    /**
     * Builds the tabs from the pager's adapter, which must already be set.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        faixaAbas.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView aba = new TextView(getContext());
            aba.setText(adapter.getPageTitle(i));
            aba.setGravity(Gravity.CENTER);
            aba.setPadding(padding, padding, padding, padding);
            corTextoPadrao = aba.getTextColors();

            final int posicao = i;
            aba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(posicao);
                }
            });

            if (distribuirIgualmente) {
                faixaAbas.addView(aba, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            } else {
                faixaAbas.addView(aba, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                marcaAba(position);
            }
        });

        marcaAba(viewPager.getCurrentItem());
    }

    private void marcaAba(int posicao) {
        abaSelecionada = posicao;
        for (int i = 0; i < faixaAbas.getChildCount(); i++) {
            TextView aba = (TextView) faixaAbas.getChildAt(i);
            aba.setSelected(i == posicao);
            if (i == posicao && tabColorizer != null) {
                aba.setTextColor(tabColorizer.getIndicatorColor(i));
            } else {
                aba.setTextColor(corTextoPadrao);
            }
        }

        View aba = faixaAbas.getChildAt(posicao);
        if (aba != null) {
            smoothScrollTo(aba.getLeft(), 0);
        }
        invalidate();
    }

    /**
     * Draws the bar under the selected tab. The canvas is in content coordinates, so the tab's
     * left and right are used as they are.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View aba = faixaAbas.getChildAt(abaSelecionada);
        if (aba != null && tabColorizer != null) {
            pinturaIndicador.setColor(tabColorizer.getIndicatorColor(abaSelecionada));
            canvas.drawRect(aba.getLeft(), getHeight() - alturaIndicador, aba.getRight(), getHeight(), pinturaIndicador);
        }
    }
}
