/*
 * Hands out hosts in round-robin order from a list that can be replaced at runtime; get is
 * synchronized, so concurrent callers advance the shared index one at a time.
 */
package com.bradanor.velocityweather.Core.Client;

import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.annotation.VisibleForTesting;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostsController implements IHostsController {

    @VisibleForTesting
    List<String> hosts = new CopyOnWriteArrayList<>();

    private int currentIndex = 0;

    public HostsController(@NonNull @Size(min = 1) List<String> hosts){
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");

        this.hosts.addAll(hosts);
    }

    public void set(@NonNull @Size(min = 1)List<String> hosts){
        Preconditions.checkNotNullOrEmpty(hosts, "hosts cannot be null or empty");
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }

    public synchronized String get() {
        //No rotation needed for a single host
        if(hosts.size() == 1) return hosts.get(0);

        // The index moves before the read, so hosts [A, B, C] give B, C, A, B; set never resets
        // it, and the wrap below covers a shorter list.
        currentIndex++;

        if(currentIndex >= hosts.size()){
            currentIndex = 0;
        }

        return hosts.get(currentIndex);
    }
}
