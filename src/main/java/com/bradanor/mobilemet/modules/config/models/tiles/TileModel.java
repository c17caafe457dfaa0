/*
 * Base home-screen tile holding a type and size fixed at construction, an optional label and a
 * grid position; the column and row indexes are the only parts that can change later.
 */
package com.bradanor.mobilemet.modules.config.models.tiles;

public class TileModel implements HomeTile {

    private final Type type;
    private final TileSize size;
    protected String label;
    /**
     * The grid position starts at column 0, row 0 until it is set.
     */
    private int columnIndex = 0;
    private int rowIndex = 0;

    /**
     * A tile built from only a type defaults to half size and no label.
     */
    public TileModel(Type type){
        this.type = type;
        size = TileSize.HALF;
        label = null;
    }

    public TileModel(final Type type,  final TileSize size){
        this.type = type;
        this.size = size;
        this.label = null;
    }

    public TileModel(final Type type, final TileSize size, final String label){
        this.type = type;
        this.size = size;
        this.label = label;
    }

    /**
     * QUARTER and FULL map to their own strings; HALF, a null size and any other value all give
     * "half".
     */
    @Override
    public String getSizeString() {
        if (size == null) {
            return "half";
        }

        if (size == TileSize.QUARTER) {
            return "quarter";
        }else if (size == TileSize.FULL) {
            return "full";
        }else{
            return "half";
        }
    }

    @Override
    public String  getLabel() {
        return this.label;
    }

    @Override
    public HomeTile.Type getType(){
        return type;
    }

    @Override
    public TileSize getSize(){
        return size;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
