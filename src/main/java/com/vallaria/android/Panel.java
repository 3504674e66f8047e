/*
 * Groups child components under one Component. Its own tick is followed by each child's tick.
 * Children are drawn in list order, each translated by its own iX/iY on top of the panel's
 * translation, so later children appear on top.
 */
package com.vallaria.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Panel extends Component{
	protected ArrayList<Component> componetList = null;

	public Panel(Context context, int iTicker, int iX, int iY, int iWidth, int iHeight) {
		super(context,iTicker,iX,iY,iWidth,iHeight);
	}

	public void addComponent(Component ucomponent){
		if (componetList == null){
			componetList = new ArrayList<Component>();
		}
		// Adding a child again moves it to the end of the list, so it is drawn last.
		if (componetList.indexOf(ucomponent)!=-1) //already added
		{
			componetList.remove(ucomponent);
		}
		ucomponent.parent = this;
		componetList.add(ucomponent);

	}

	public void removeAllComponents() {
		if (this.componetList != null) {
			this.componetList.clear();
		}
	}
	
	/**
	 * This method and the lookups below need an earlier addComponent, which creates the list.
	 */
	public void removeComponent(Component removeObject) {
		this.componetList.remove(removeObject);
	}

	public Component componentAt(int iIndex){
		return componetList.get(iIndex);
	}

	public int getComponentCount(){
		return componetList.size();
	}

	public int indexOfComponent(Component component){
		return componetList.indexOf(component);
	}

	/**
	 * Touches are not passed on to children, and the panel never consumes one.
	 */
	@Override
	public boolean onTouch(MotionEvent e) {
		return false;
	}
	
	@Override
	public void isAnimateAllChildren() {
		super.isAnimateAllChildren();
		if (componetList != null) {
			for(int i = 0; i < componetList.size();i++){
				Component ucomponent = componetList.get(i);
				ucomponent.isAnimateAllChildren();
			}
		}
	}

	@Override
	protected void drawCurrentFrame(Canvas g) {
		if (componetList != null) {
			for (int i = 0; i < componetList.size(); i++) {
				Component ucomponent = componetList.get(i);
				ucomponent.paintCurrentFrame(g,ucomponent.iX,ucomponent.iY);
			}
		}
	}
}
