package com.pspdfkit.framework.jni;

/**
 * Annotation class holding the id and the containing page index of an annotation.
 * Both values are necessary to identify an annotation across the Java/JNI barrier.
 */
public final class NativeAnnotation {

    /**
     * The id alone does not identify an annotation. equals and hashCode always use it together
     * with the page index.
     */
    final long mAnnotationID;

    final int mAbsolutePageIndex;

    /**
    * @param annotationID       Annotation id.
    * @param absolutePageIndex  Absolute page index the annotation is presented on.
    */
    public NativeAnnotation(final long annotationID, final int absolutePageIndex) {
        mAnnotationID      = annotationID;
        mAbsolutePageIndex = absolutePageIndex;
    }

    public final long getAnnotationID() {
        return mAnnotationID;
    }

    public final int getAbsolutePageIndex() {
        return mAbsolutePageIndex;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Also false for null. The class is final, so instanceof keeps equals symmetric.
        if (!(obj instanceof NativeAnnotation)) {
            return false;
        }
        final NativeAnnotation that = (NativeAnnotation) obj;
        return this.mAnnotationID == that.mAnnotationID
               && this.mAbsolutePageIndex == that.mAbsolutePageIndex;
    }

    @Override
    public final int hashCode() {
        final int prime  = 31;
        int       result = 17;
        // Folds the long into an int by XOR-ing its high and low halves. For example, id 1 on page
        // 2 gives 31 * 17 + 1 = 528, then 31 * 528 + 2 = 16370.
        result = prime * result + (int) (mAnnotationID ^ (mAnnotationID >>> 32));
        result = prime * result + mAbsolutePageIndex;
        return result;
    }

    @Override
    public final String toString() {
        return "NativeAnnotation{" +
               "mAnnotationID=" + mAnnotationID + "," +
               "mAbsolutePageIndex=" + mAbsolutePageIndex +
               "}";
    }
}
