package com.torvivex.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torvivex.Tabs.Tab_Ajustes;
import com.torvivex.Tabs.Tab_Favoritos;
import com.torvivex.Tabs.Tab_Gravacoes;

/**
 * The tab order is fixed: 0 is settings, 1 is recordings, and every other position is favourites.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
 

    CharSequence Titles[]; // Titles, integer number of tabs
    int NumbOfTabs;
   
 
    // Build a constructor 
    
    public ViewPagerAdapter (FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        
    	super(fm);
    	
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        
    }
 
    //Fragmento responsável pela mudança de Tab (View)
    
    @Override
    public Fragment getItem(int position) {
        
    	// A new fragment is made on each call. FragmentStatePagerAdapter keeps and restores its
    	// saved state.
    	Fragment fragment=null;
        
    	if(position == 0){

    		fragment= new Tab_Ajustes();   		
    		
    	}else if(position == 1){

    		fragment = new Tab_Gravacoes();

    	}else fragment = new Tab_Favoritos();

    	return fragment;
        
    }
 
    // This method return the titles for the Tabs in the Tab Strip
 
    @Override
    public CharSequence getPageTitle(int position) {       
    	
        return Titles[position];
        
    }
 
    // Este método responsável por retornar o número de Tabs
 
    @Override
    public int getCount() {
       
    	return NumbOfTabs;
    
    }

}
