package com.galvarex.mabanalytics.Amazon;

public final class R {
}
