// Stand-in for the BR class that the data-binding compiler generates for the app: the ids of the
// bindable properties, with the values the *BindingImpl classes pass literally to notifyPropertyChanged.
package com.dortevik.hm;

public class BR {
    public static final int _all = 0;
    public static final int rootVisible = 1;
    public static final int progressVisible = 2;
    public static final int viewModel = 3;
    public static final int vo = 4;
    public static final int agencies = 4;
    public static final int permits = 4;
}
