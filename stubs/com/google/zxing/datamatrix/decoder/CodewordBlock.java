// Stand-in giving code outside ZXing its Data Matrix data blocks (DataBlock, package-private in
// ZXing 3.5.3): the interleaved codewords split into blocks, each with its data count.
package com.google.zxing.datamatrix.decoder;

public final class CodewordBlock {
    private final DataBlock block;

    private CodewordBlock(DataBlock block) {
        this.block = block;
    }

    public static CodewordBlock[] split(byte[] rawCodewords, Version version) {
        DataBlock[] blocks = DataBlock.getDataBlocks(rawCodewords, version);
        CodewordBlock[] result = new CodewordBlock[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            result[i] = new CodewordBlock(blocks[i]);
        }
        return result;
    }

    public int getDataCount() {
        return block.getNumDataCodewords();
    }

    public byte[] getCodewords() {
        return block.getCodewords();
    }
}
