package com.oppo.widget.smallweather.time;

public interface ITimeListener {
	/*when time change , this method will be called*/
	public void onTimeChanged();
}
