package unnamed;

/**
 * Visitor over the markdown node tree: each node's accept calls the method for its own type.
 */
public interface CardVisitor {

    void visit(VisitableGraphElement node);

    void visit(VisitableItem node);

    void visit(VisitableElement node);

    void visit(VisitableNode node);

    void visit(TextNode node);

    void visit(TextNode2 node);

    void visit(TextValueNode node);

    void visit(StringLiteral node);

    void visit(DelimiterNode node);

    void visitIntegerElement(IntegerElement node);

    void visitSegment(SegmentNode node);

    void visitLinkCard(LinkCard node);
}
