/*
 * Lets the user pick tutor tags, using a free-text tag editor and a row of preset tags. The editor
 * starts out filled from the comma-separated tags stored in ImagePathManager. Tapping a preset
 * adds it to the editor unless it is already there. strs mirrors the editor's space-separated
 * words and serves as the duplicate check, and onTagsChanged rebuilds it whenever the editor
 * changes. Submit joins the editor words with commas, stores them through updateTutorTag and
 * closes the screen.
 */
package com.obdefen.ui.Tutor.BecomeTutor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prirovio.partner.R;
import com.obdefen.api.utils.ImagePathManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class BecomeTutorTagActivity extends AppCompatActivity implements TagsEditText.TagsEditListener{
    private Toolbar mToolbar;
    private TextView mSubmitBtn;
    private TagView tagView2;
    private TagsEditText mTagsEditText;
    /**
     * Preset labels, each shown as a tappable tag in tagView2 in this order.
     */
    private String[] arr={"初学者","儿童","青少年","商务","备考","Beginners","Children","Teenagers","Business","TestPrep","HSK"};
    private boolean ff=true;
    private ImagePathManager manager;
    /**
     * Words currently in the editor. Only the preset click handler reads it, to stop a tag being
     * added twice.
     */
    private List<String> strs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_tutor_tag);
        mToolbar=(Toolbar) findViewById(R.id.tutor_tag_toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tagView2=(TagView)findViewById(R.id.tagview1);
        strs=new ArrayList<>();
        mTagsEditText =(TagsEditText)findViewById(R.id.tagsEditText);
        mTagsEditText.setTagsListener(this);
        mSubmitBtn=(TextView)findViewById(R.id.tutor_tag_next);
        manager=ImagePathManager.getInstance(BecomeTutorTagActivity.this);
        // Each stored tag is appended to the editor after a space. For example, "A,B" gives the
        // editor text "A B" and strs [A, B]. An empty stored string splits into one empty piece,
        // so the editor stays empty after trimming but strs gains "".
        String[] arr3=manager.gettag().split(",");
        for (int i=0; i<arr3.length; i++) {
            mTagsEditText.setText((mTagsEditText.getText().toString().trim() + " " + arr3[i]).trim());
            strs.add(arr3[i]);
        }

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the space-separated editor text back into a comma list, for example "A B"
                // becomes "A,B". Two spaces in a row give an empty entry, so "A  B" becomes
                // "A,,B".
                String[] arr2=mTagsEditText.getText().toString().split(" ");
                StringBuffer buff=new StringBuffer();
                for(int i=0;i<arr2.length;i++){
                    buff.append(arr2[i]);
                    if(i!=arr2.length-1){
                        buff.append(",");
                    }
                }
                manager.updateTutorTag(buff.toString());
                finish();
            }
        });
        mTagsEditText.setHint(R.string.ppc_become_tutor_tag);
        mTagsEditText.setTagsWithSpacesEnabled(true);
        mTagsEditText.setThreshold(1);
        for(String ss:arr){
            Tag tag=new Tag(ss);
            // Grey fill, with a darker grey while the tag is pressed.
            tag.layoutColor= Color.GRAY;
            tag.layoutColorPress = Color.parseColor("#555555");
            tagView2.addTag(tag);
        }
        tagView2.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position,Tag tag) {
               // A linear scan of strs; when the tapped text matches an entry, nothing is added.
               boolean f=true;
                for(int i=0;i<strs.size();i++){

                    if(tag.text.equals(strs.get(i))){

                        f=false;
                        break;
                    }
                }
                if(f){
                    mTagsEditText.setText((mTagsEditText.getText().toString().trim() + " " + tag.text).trim());
                    strs.add(tag.text);
                }
            }
        });
    }

    @Override
    public void onTagsChanged(Collection<String> collection) {
        // Reads the editor text rather than the collection argument, so strs always matches what
        // the submit button will split.
        String[] arr3=mTagsEditText.getText().toString().split(" ");
        strs.clear();
        for (int i=0; i<arr3.length; i++) {
            strs.add(arr3[i]);
        }
    }

    @Override
    public void onEditingFinished() {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else{
            result= super.onOptionsItemSelected(item);
        }
        return result;
    }

}
