/*
 * Converts between values read from the native layer and the public Java API types. Flatbuffer
 * action tables become Action objects, and permission sets, annotation types, PDF versions and box
 * types are translated between their Java and native enums. Most enum conversions map by ordinal,
 * which holds only while each Java enum and its native counterpart declare their constants in the
 * same order. A null list, set or permission set passes through as null. An unsupported action
 * type yields null with a logged warning, while an unrecognised version or box type throws
 * IllegalArgumentException.
 */
package com.pspdfkit.framework.jni;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PDFBox;
import com.pspdfkit.document.PDFVersion;
import com.pspdfkit.framework.ActionTypeNames;
import com.pspdfkit.framework.Logger;
import com.pspdfkit.framework.NativeActionTable;
import com.pspdfkit.framework.NativeGoToActionTable;
import com.pspdfkit.framework.NativeNamedActionTable;
import com.pspdfkit.framework.NativeUriActionTable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Converters {
    private static final String LOG_TAG = "PSPDFKit";

    /**
     * Converts from a natively returned action table, represented as a {@link NativeActionTable } instance, to an action.
     *
     * @param pdfAction A direct instance of a {@link NativeActionTable } type, holding some action that has been
     *                  parsed from commonly used flatbuffer objects.
     * @return A java adapter to access the natively retrieved action.
     */
    public static Action nativeActionToAction(NativeActionTable pdfAction) {
        // The result stays null when pdfAction is null or when its type matches none of the three
        // cases handled below.
        Action action = null;

        if (pdfAction != null) {
            // Missing table fields have an offset of 0 and fall back to their default values.
            int actionTypeOffset = pdfAction.offset(4);
            // A missing type field reads as 0, which matches no case and so ends in the default
            // branch.
            switch (actionTypeOffset != 0 ? pdfAction.buffer.getShort(actionTypeOffset + pdfAction.position) : (short) 0) {
                case 1: {
                    // Each branch passes a fresh table of the matching kind to pdfAction.action,
                    // casts the result, and reads its fields by offset the same way as the type
                    // field.
                    NativeGoToActionTable goToAction = (NativeGoToActionTable) pdfAction.action(new NativeGoToActionTable());
                    int pageOffset = goToAction.offset(4);
                    // The page is stored as a long and narrowed to int. An absent field gives page
                    // 0.
                    action = new GoToAction((int) (pageOffset != 0 ? goToAction.buffer.getLong(goToAction.position + pageOffset) : 0L));
                    break;
                }
                case 10: {
                    NativeNamedActionTable namedAction = (NativeNamedActionTable) pdfAction.action(new NativeNamedActionTable());
                    int namedTypeOffset = namedAction.offset(6);
                    int nameOffset = namedAction.offset(4);
                    // The short at field 6 indexes NamedActionType.values(). An absent field
                    // selects the first constant, a value past the end throws
                    // ArrayIndexOutOfBoundsException, and an absent name becomes null.
                    action = new NamedAction(
                            NamedAction.NamedActionType.values()[namedTypeOffset != 0
                                    ? namedAction.buffer.getShort(namedTypeOffset + namedAction.position) : (short) 0],
                            nameOffset != 0 ? namedAction.readString(namedAction.position + nameOffset) : null);
                    break;
                }
                case 6: {
                    NativeUriActionTable uriAction = (NativeUriActionTable) pdfAction.action(new NativeUriActionTable());
                    int uriOffset = uriAction.offset(4);
                    // An absent URI string still yields a URIAction, one that holds null.
                    action = new URIAction(uriOffset != 0 ? uriAction.readString(uriAction.position + uriOffset) : null);
                    break;
                }
                default: {
                    // A single byte at field 8 is read only to name the type in the warning, and
                    // the method then returns null.
                    int typeNameOffset = pdfAction.offset(8);
                    Logger.warn(LOG_TAG, "Unsupported action type: " + ActionTypeNames.name(
                            typeNameOffset != 0 ? (int) pdfAction.buffer.get(typeNameOffset + pdfAction.position) : 0));
                    break;
                }
            }
        }

        return action;
    }

    /**
     * Converting a generic {@link List} into an {@link ArrayList} instance.
     *
     * @param list A reference to a list to be converted. If the provided list is null, null is directly returned.
     * @param <T>  Type of the members of the list.
     * @return Converted instance to an {@link ArrayList } instance. If the provided list is already an
     * {@link ArrayList} instance, it is directly cast and returned.
     */
    public static <T> ArrayList<T> listToArrayList(List<T> list) {
        if (list == null) {
            return null;
        } else if (list instanceof ArrayList) {
            // The caller's own instance is returned rather than a copy, so later changes made
            // through the result also change the original list.
            return (ArrayList<T>) list;
        } else {
            return new ArrayList<>(list);
        }
    }

    /**
     * Converts enum set of JNI document permissions to Java permissions.
     */
    public static EnumSet<DocumentPermission> nativePermissionsToPermissions(EnumSet<NativeDocumentPermissions> nativePermissions) {
        if (nativePermissions == null) {
            return null;
        } else {
            ArrayList<DocumentPermission> list = new ArrayList<DocumentPermission>(nativePermissions.size());

            for (NativeDocumentPermissions nativePermission : nativePermissions) {
                // The mapping relies on DocumentPermission and NativeDocumentPermissions listing
                // their constants in the same order.
                list.add(DocumentPermission.values()[nativePermission.ordinal()]);
            }
            // EnumSet.copyOf(Collection) throws IllegalArgumentException for an empty collection
            // that is not an EnumSet, so the empty case builds its set with noneOf.
            return list.isEmpty() ? EnumSet.noneOf(DocumentPermission.class) : EnumSet.copyOf(list);
        }
    }

    /**
     * Converts enum set of Java document permissions to JNI permissions.
     */
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(EnumSet<DocumentPermission> permissions) {
        // This direction has no null branch, so permissions must be non-null or the call to size()
        // throws NullPointerException.
        ArrayList<NativeDocumentPermissions> list = new ArrayList<>(permissions.size());

        for (DocumentPermission permission : permissions) {
            list.add(NativeDocumentPermissions.values()[permission.ordinal()]);
        }
        return list.isEmpty() ? EnumSet.noneOf(NativeDocumentPermissions.class) : EnumSet.copyOf(list);
    }

    /**
     * Each element is converted in iteration order, and duplicates are kept. A null input gives
     * null and an empty list gives an empty list.
     */
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(List<AnnotationType> annotationTypes) {
        final ArrayList<NativeAnnotationType> nativeAnnotationTypes;
        if (annotationTypes == null) {
            nativeAnnotationTypes = null;
        } else {
            nativeAnnotationTypes = new ArrayList<>();
            for (AnnotationType annotationType : annotationTypes) {
                nativeAnnotationTypes.add(annotationTypeToNativeAnnotationType(annotationType));
            }
        }

        return nativeAnnotationTypes;
    }

    public static NativeAnnotationType annotationTypeToNativeAnnotationType(AnnotationType annotationType) {
        // The mapping is by ordinal, so AnnotationType and NativeAnnotationType must declare their
        // constants in the same order, as in the reverse method below.
        return NativeAnnotationType.values()[annotationType.ordinal()];
    }

    public static AnnotationType nativeAnnotationTypeToAnnotationType(NativeAnnotationType nativeAnnotationType) {
        return AnnotationType.values()[nativeAnnotationType.ordinal()];
    }

    public static AnnotationType FBSAnnotationTypeToAnnotationType(short annotationType) {
        // The raw short is used directly as an index. A negative value, or one at or beyond the
        // number of AnnotationType constants, throws ArrayIndexOutOfBoundsException.
        return AnnotationType.values()[annotationType];
    }

    public static <T> HashSet<T> setToHashSet(Set<T> set) {
        if (set == null) {
            return null;
        } else if (set instanceof HashSet) {
            // Any HashSet subclass, LinkedHashSet included, is returned as the same instance.
            // Other sets are copied into a new HashSet.
            return (HashSet<T>) set;
        } else {
            return new HashSet<>(set);
        }
    }

    public static PDFVersion nativePdfVersionToPdfVersion(NativePDFVersion nativeVersion) {
        // The assert runs only when assertions are enabled. Otherwise a version whose major number
        // is not 1 is mapped by its minor number alone.
        assert(nativeVersion.getMajorVersion() == 1);

        // A minor number of 4, for example, gives PDF_1_4. Anything outside 0 to 7 leaves the
        // switch and reaches the exception.
        switch (nativeVersion.getMinorVersion()) {
            case 0:
                return PDFVersion.PDF_1_0;
            case 1:
                return PDFVersion.PDF_1_1;
            case 2:
                return PDFVersion.PDF_1_2;
            case 3:
                return PDFVersion.PDF_1_3;
            case 4:
                return PDFVersion.PDF_1_4;
            case 5:
                return PDFVersion.PDF_1_5;
            case 6:
                return PDFVersion.PDF_1_6;
            case 7:
                return PDFVersion.PDF_1_7;
        }
        throw new IllegalArgumentException("Unrecognised version.");
    }

    public static NativePDFBoxType pdfBoxToNativeBox(PDFBox box) {
        // A null box throws NullPointerException when the switch reads it. Any constant other than
        // the two cases below falls through to the IllegalArgumentException.
        switch (box) {
            case MEDIA_BOX:
                return NativePDFBoxType.MEDIABOX;
            case CROP_BOX:
                return NativePDFBoxType.CROPBOX;
        }
        throw new IllegalArgumentException("Unimplemented box type!");
    }
}
