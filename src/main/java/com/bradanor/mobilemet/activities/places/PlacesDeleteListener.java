/*
 * Callback that carries the tapped view and its row position so a place can be removed.
 */
package com.bradanor.mobilemet.activities.places;

import android.view.View;

/**
 * Told which row's delete button was pressed.
 */
public interface PlacesDeleteListener {
	void onClick(View view, int position);
}
