package app.maps;

/** Base of the fixed, offset-free marker alignments. */
public abstract class AlignmentBase implements Alignment {
}
