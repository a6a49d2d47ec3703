package es.evdania.swiperefreshlayoutoverlay;

public final class R {}
