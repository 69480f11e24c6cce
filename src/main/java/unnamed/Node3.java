package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class Node3 {

    private String name="";

    @Deprecated
    private Settings3 settings =new Settings3();

    private  void setParent(Node3 p){
        this.parent=p;
    }

    public void reparentTo(@Nullable Node3 newParent) {
        if(this.getParent()!=null) {
            this.getParent().removeChild(this);
        }

        newParent.addChild(this);
    }
    protected Node3 parent =null;

    public Node3 getParent(){
        return parent;
    }

    public Node3 getRoot(){
         return this.parent==null? this :this.parent.getRoot();
    }

    public boolean hasParent(){
        if(this.parent==null){
            return false;
        }
        return true;
    }



    protected List<Node7> rules;

    public List<Node7> getRules(){
        return rules;
    }
    public void setRules(List<Node7> rules){
        this.rules=rules;
    }


    @Nullable
    private String textContent=null;

    public void setTextContent(String text){
        textContent=text;


    }
    public String getTextContent(){
        return textContent;
    }
    public void setSettings(Settings3 attributes){
        this.settings =attributes;
    }
    public Settings3 getSettings(){
        return settings;
    }






    public void mergeStyles(PropertyMap styles){
        
        if(styles==null) {
            return;
        }
        if(this.styles==null) {
            this.styles =new PropertyMap();
        }
        this.styles.putAll(styles);

    }

    private PropertyMap styles =new PropertyMap();


    public PropertyMap getStyles(){
        return styles;
    }
    public void putStyle(String key,String value) {
        this.styles.put(key,value);

    }



    public Node3(){
    }


    public void setName(String name) {
        this.name = name;
    }
    public String getName(){
        return name;
    }
    private String prefix="";
    private List<AbstractLayer> outputs=null;
    private LayerVisibilityFlags visibility = new LayerVisibilityFlags();
    public static Pattern idPattern;



    public List<AbstractLayer> getOutputs(){
        return outputs;
    }
    public void setOutputs(List<AbstractLayer> items) {
        this.outputs=items;
    }
    /** whether the node's tree is read in full (SceneLoader sets it once the entries' tree is built) */
    private boolean complete;

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @NotNull
    private final List<Node3> children=new ArrayList<>();
    @NotNull
    public List<Node3> getChildren(){
        return children;
    }


    public void addChild(Node3 node) {
        children.add(node);
        node.setParent(this);
    }







    public void removeChildAt(int index) {
        this.removeChild(children.get(index));
    }
    public void removeAllChildren() {
        for(Node3 n : new ArrayList<>(this.children)){
            removeChild(n);
        }
    }
    public void removeChild(Node3 node) {
        node.setParent(null);
        children.remove(node);
    }
    public Node3 getChild(int i) {
        return children==null?null:children.get(i);
    }





    public Node3 findChild(String nameToFind,boolean recursive) {
        for(Node3 child :children){
            if(child.getName().equals(nameToFind)){
                return child;
            }else{
                if(recursive){
                    Node3 returnableChild=child.findChild(nameToFind,true);
                    if(returnableChild!=null){
                        return returnableChild;
                    }
                }else {
                    continue;
                }
            }
        }
        return null;
    }
    public Node3 findChildById(String id,boolean recursive) {
        for(Node3 child :children){
            if(child.getId().equals(id)){
                return child;
            }else{
                if(recursive){
                    Node3 returnableChild=child.findChildById(id,true);
                    if(returnableChild!=null){
                        return returnableChild;
                    }
                }else {
                    continue;
                }
            }
        }
        return null;
    }




    public boolean hasChildren(){
        return !CollectionUtil.isNullOrEmpty(this.getChildren());
    }
    public boolean hasOnlyOneChild(){
        if(this.getChildren()!=null&&this.getChildren().size()==1){
            return true;
        }
        return false;
    }

    public List<Node3> getAllDescendants() {
        List<Node3> descendants = new ArrayList<>();
        descendants.addAll(children);
        for (Node3 child : children) {
            descendants.addAll(child.getAllDescendants());
        }
        return descendants;
    }

    public void forEachNode(Consumer<Node3> action) {
        children.forEach(child->{


            child.forEachNode(action);
        });
        action.accept(this);

    }


    public String getPath(String separator) {
        if(parent==null){
            return this.getName();
        }else{
            return parent.getPath(separator)+separator+this.getName();
        }

    }
    public String getFullPath() {

        return getPath("");

    }
    public String getFullPathString() {

        return getPath("");

    }

    public String getFullName() {
        return getFullPath();
    }

    /** The id of the node this one belongs under (its second id). */
    public String getClassName() {
        return getSecondaryId();
    }

    public Settings3 getAttributes() {
        return getSettings();
    }

    public List<AbstractLayer> getLayers() {
        return getOutputs();
    }

    public LayerVisibilityFlags getVisibility() {
        return visibility;
    }

    public void setVisibility(LayerVisibilityFlags visibility) {
        this.visibility = new LayerVisibilityFlags(visibility);
    }





    /**Names from this node up to, but not including, the root*/
    public List<String> getAncestorNames() {
        List<String> names=new ArrayList<>();
        Node3 node=this;
        for(;;){
            if(node.getParent()==null){
                break;
            }
            names.add(node.getName());

            node=node.getParent();

        }

        Collections.reverse(names);
        return names;
    }


    public void apply(boolean apply) {
        applyRecursive(apply,null,null);
    }
    private void applyRecursive(boolean apply,String parentScope,String formattedId){

        if(settings ==null){
            setSettings(new Settings3());
        }

        String scope= parentScope ==null?getFullPath().replaceAll("",""):parentScope +getName().replace("","");
        settings.put((Object)stringsGen[16],(Object)scope);
        final List<AbstractLayer> myOutputs=getOutputs();
        final List<Node7> myRules = settings.getList(stringsGen[3], Node7.class);
        if(idPattern.matcher(name).matches()){
            formattedId =name;
        }
        settings.put((Object)stringsGen[7],(Object)formattedId);

        if(myRules!=null){
            for(Node7 rule : myRules){
                rule.setProperty(stringsGen[10],(Object)scope,false);
                if(idPattern.matcher(rule.getNameValue()).matches()){
                    rule.setProperty(stringsGen[8], (Object)rule.getNameValue(), false);


                }else if(formattedId !=null){
                    rule.setProperty(stringsGen[8], (Object)formattedId,false);
                }
            }
        }

        if(myOutputs!=null){
            for(AbstractLayer out : myOutputs){
                out.properties.put(stringsGen[10],(Object)scope);
                if(idPattern.matcher(out.getName()).matches()){
                    out.properties.put(stringsGen[8], (Object)out.getName());


                }else if(formattedId !=null){
                    out.properties.put(stringsGen[8], (Object)formattedId);
                }
            }
        }



        if(apply) {
            final String scopePrefix = scope+"";
            for (Node3 child : children) {

                child.applyRecursive(true, scopePrefix, formattedId);
            }
        }


    }

    public List<AbstractLayer> getAllOutputs() {
        List<AbstractLayer> allOutputs=new ArrayList<>();

        if(getOutputs()!=null){
            allOutputs.addAll(getOutputs());
        }

        for (Node3 child : children) {

            allOutputs.addAll(child.getAllOutputs());

        }
        return allOutputs;
    }




    public boolean hasOutputs(){
        return getOutputs()!=null&&!getOutputs().isEmpty();
    }

    /**Collects all nodes*/
    public List<Node3> collectNodes(boolean includeSelf) {
        List<Node3> outNodes=new ArrayList<>();
        if(includeSelf){
            outNodes.add(this);

        }

        for (Node3 child : children) {

            List<Node3> outNodes1=child.collectNodes(true);
            outNodes.addAll(outNodes1);

        }
        return outNodes;
    }
    public void clearAll() {
        setOutputs(getAllOutputs());
        children.clear();
    }

    public void printTree() {

        System.out.println(stringsGen[17]+styles.getOrEmpty(stringsGen[13])+stringsGen[6]+(getName()==null?"":getName())
                +stringsGen[5]+(getChildren()==null?0:getChildren().size())+stringsGen[1]+styles.keys().size()+stringsGen[12]+attributesString());
        if(getChildren()==null){
            return;
        }
        for (Node3 child : getChildren()) {

            if(child!=null) {
                child.printTree();
            }else{
                Log.logger.error(stringsGen[0]);
            }

        }
    }

    public String attributesString() {

        StringBuilder builder=new StringBuilder();
        for(Map.Entry<String, String> entry :styles.entries()){

            String key=entry.getKey();
            String value=entry.getValue()==null?stringsGen[4]:entry.getValue();
            builder.append(stringsGen[15]+key+stringsGen[18]+value);

        }
        return builder.toString();
    }



    @Override
    public String toString() {
        String string=stringsGen[9]+getName();

        string+=stringsGen[14]+children.size();

        return string;
    }


    public void setAttribute(String id, String value) {
        putStyle(id, value);
    }

    @NotNull
    public String getAttribute(String id){
        return styles !=null? styles.getOrEmpty(id):"";
    }

    public String getId(){
        return getAttribute(stringsGen[11]);
    }

    public String getSecondaryId(){
        return getAttribute(stringsGen[2]);
    }

    private static final String[] stringsGen;
    static{
        String[] decoded=new String[20];
        int count=0;
        String packed="";
        int packedLength="".length();
        char chunkLength='\n';
        int offset=-1;
        int key=98;
        boolean lastPart=false;
        while(!packed.isEmpty()){ // the table is empty: the strings stay unset
            offset++;
            char[] chars=packed.substring(offset,offset+chunkLength).toCharArray();
            int pos=0;
            do{
                int mask;
                switch(pos%7){
                    case 0:
                        mask=112;
                        break;
                    case 1:
                        mask=36;
                        break;
                    case 2:
                        mask=51;
                        break;
                    case 3:
                        mask=81;
                        break;
                    case 4:
                        mask=13;
                        break;
                    case 5:
                        mask=82;
                        break;
                    default:
                        mask=61;
                        break;
                }
                chars[pos]=(char)(chars[pos]^(key^mask));
                pos++;
            }while(pos<chars.length);
            decoded[count++]=new String(chars).intern();
            if((offset+=chunkLength)<packedLength){
                chunkLength=packed.charAt(offset);
                continue;
            }
            if(lastPart){
                break;
            }
            // second packed block, decoded with another key
            packed="";
            packedLength="".length();
            chunkLength='\u0003';
            offset=-1;
            key=120;
            lastPart=true;
        }
        stringsGen=decoded;
        if(stringsGen[19]!=null) idPattern=Pattern.compile(Node3.stringsGen[19]);
    }
}
